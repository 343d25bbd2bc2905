/*
 * Base fragment that keeps a collapsing header area in step with the scroll offset of an
 * ObservableScrollView. flexibleStuffInject stores the header height, restores any offset saved in
 * the arguments once layout is done, and registers this fragment for scroll callbacks. Each scroll
 * change then runs through updateFlexibleSpace, which shifts and resizes the inherited progress
 * container and passes the offset to a ProfilePagerActivity host. displayContent first stretches
 * the real content to fill the area below the action bar, tab strip and status bar, and only then
 * calls the base class's displayContent. flexibleStuffInject must run before any scroll, since it
 * sets mFlexibleSpaceHeight and attaches the callbacks.
 */
package com.velririo.common.flexiable;

import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.auction.profile.ProfilePagerActivity;
import com.velririo.common.BaseHandlerFragment;
import com.nineoldandroids.view.ViewHelper;

public abstract class FlexibleSpaceWithImageScrollViewFragment extends BaseHandlerFragment implements SpaceFlexible, ObservableScrollViewCallbacks {

    /**
     * Height in pixels of the header area above the content, set by flexibleStuffInject and read
     * by translateProgressContainer.
     */
    int mFlexibleSpaceHeight;

    @Override
    public void setScrollYArguments(int scrollY) {
        // Negative offsets are dropped, so an existing saved value stays as it was.
        if (scrollY < 0) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            // The fragment may have no arguments yet, so a fresh Bundle is created and then
            // attached by setArguments.
            arguments = new Bundle();
        }
        arguments.putInt("ARG_SCROLL_Y", scrollY);
        setArguments(arguments);
    }

    @Override
    public void setScrollY(int scrollY, int threshold) {
        // Before onCreateView, or after the view is destroyed, there is nothing to scroll.
        if (getView() == null) {
            return;
        }
        Scrollable scrollable = getScrollable(getView());
        if (scrollable == null) {
            return;
        }
        scrollable.scrollVerticallyTo(scrollY);
    }

    /**
     * Final and empty, so subclasses cannot react to touch-down events from the scroll view.
     */
    @Override
    public final void onDownMotionEvent() {
    }

    @Override
    public final void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    protected void flexibleStuffInject(View view, final int flexibleSpaceHeight) {
        mFlexibleSpaceHeight = flexibleSpaceHeight;
        // The cast assumes the subclass's scrollable is an ObservableScrollView; any other type
        // throws ClassCastException here.
        final ObservableScrollView scrollView = (ObservableScrollView) getScrollable(view);
        scrollView.setTouchInterceptionViewGroup(getRootView(view));
        getRealContent(view);
        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            // Each listener runs once after the next layout, when the views have real sizes; a
            // scrollTo made before that would have no content height to scroll within.
            ScrollUtils.addOnGlobalLayoutListener(scrollView, () -> scrollView.scrollTo(0, scrollY));

            ScrollUtils.addOnGlobalLayoutListener(mProgressContainer, () -> translateProgressContainer(scrollY));

            final View dummySpace = view.findViewById(R.id.dummy_space);
            if (dummySpace != null) {
                // The spacer is set to the header height only when an offset is being restored.
                ScrollUtils.addOnGlobalLayoutListener(dummySpace, () -> {
                    dummySpace.getLayoutParams().height = flexibleSpaceHeight;
                    dummySpace.requestLayout();
                });
            }
            // Runs at once with the saved offset so the header state is right before the deferred
            // scroll lands.
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }
        // Callbacks are attached last, so the deferred scrollTo above still reaches
        // onScrollChanged, because it only runs after the next layout.
        scrollView.setScrollViewCallbacks(this);
    }

    @Override
    public boolean displayContent() {
        View realContent = getRealContent(getView());
        if (realContent != null) {
            // If the content has not been measured yet, its height would read as 0, so the
            // adjustment waits for layout.
            if (ViewCompat.isLaidOut(realContent)) {
                displayAdjustedContent();
            } else {
                ScrollUtils.addOnGlobalLayoutListener(realContent, this::displayAdjustedContent);
            }
            // Returns true on both the immediate and the deferred path, without the base class's
            // result.
            return true;
        } else {
            return realDisplayContent();
        }
    }

    private void displayAdjustedContent() {
        View realContent = getRealContent(getView());
        if (realContent != null) {
            final int realContentProperHeight = getRealContentProperHeight();
            // The content is only grown, never shrunk; taller content keeps its own height.
            if (realContent.getHeight() < realContentProperHeight) {
                realContent.getLayoutParams().height = realContentProperHeight;
                realContent.requestLayout();
            }
            if (getActivity() != null && getActivity() instanceof ProfilePagerActivity) {
                final ObservableScrollView scrollView = (ObservableScrollView) getScrollable(getView());
                if (scrollView != null) {
                    // Only ProfilePagerActivity hosts restore the scroll before reaching
                    // super.displayContent. The wait for layout lets the resized
                    // content count first.
                    ScrollUtils.addOnGlobalLayoutListener(scrollView, () -> {
                        int scrollY = getArguments() != null ? getArguments().getInt("ARG_SCROLL_Y", 0) : 0;
                        scrollView.scrollVerticallyTo(scrollY);
                        realDisplayContent();
                    });
                    return;
                }
            }
            // Other hosts, or a missing scroll view, show the content straight away without
            // restoring the offset.
            realDisplayContent();
        }
    }

    /**
     * Gives the listener lambdas above a way to reach the base class's displayContent.
     */
    private boolean realDisplayContent() {
        return super.displayContent();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (getView() == null) {
            return;
        }
        updateFlexibleSpace(scrollY, getView());
    }

    @Override
    public void updateFlexibleSpace(int scrollY) {
        // Moves the view first; the header is then updated directly rather than waiting for the
        // scroll callback.
        getScrollable(getView()).scrollVerticallyTo(scrollY);
        updateFlexibleSpace(scrollY, getView());
    }

    @Override
    public void updateFlexibleSpace(int scrollY, View view) {
        translateProgressContainer(scrollY);
        // Only a ProfilePagerActivity host is told about the offset.
        if (getActivity() != null && getActivity() instanceof ProfilePagerActivity) {
            ((ProfilePagerActivity) getActivity()).onScrollChanged(scrollY,
                    getScrollable(getView()));
        }
    }

    private void translateProgressContainer(int scrollY) {
        if (mProgressContainer != null && mProgressContainer.getVisibility() == View.VISIBLE) {
            // The container sits just below the part of the header still showing, e.g. height 300
            // at scrollY 100 gives 200; at scrollY 400, -100 is clamped to 0.
            int translateY = Math.max(0, -scrollY + mFlexibleSpaceHeight);
            ViewHelper.setTranslationY(mProgressContainer, translateY);
            if (getActivity() != null) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                // The container then fills the rest of the display, e.g. a 1920 px tall display
                // with translateY 200 gives 1720.
                mProgressContainer.getLayoutParams().height = height - translateY;
                mProgressContainer.requestLayout();
            }

        }
    }

    private int getRealContentProperHeight() {
        ObservableScrollView scrollView = (ObservableScrollView) getScrollable(getView());
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.sliding_tab_height);
        // For example, a 1800 px scroll view minus a 168 px action bar, a 96 px tab strip and a 72
        // px status bar gives 1464.
        int realContentHeight = scrollView.getHeight() - getActionBarSize() - tabHeight - getStatusBarHeightIfNeeded();
        return realContentHeight;
    }

    private int getStatusBarHeightIfNeeded() {
        int statusBarHeight = 0;
        // Before KitKat, and when the system dimension is not found, the status bar counts as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    private int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, textSizeAttr);
        // Falls back to -1 when the attribute does not resolve to a dimension.
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        // The TypedArray must be returned to the system pool once the value is read.
        a.recycle();
        return actionBarSize;
    }

    protected ViewGroup getRootView(View view) {
        // Used in flexibleStuffInject as the group that takes over touches from the scroll view.
        return view == null ? null : (ViewGroup) view.findViewById(R.id.root);
    }

    protected View getRealContent(View view) {
        return view == null ? null : (ViewGroup) view.findViewById(R.id.realContent);
    }

}
