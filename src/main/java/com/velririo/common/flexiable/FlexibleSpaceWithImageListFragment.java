package com.velririo.common.flexiable;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.velririo.clickmoney.screen.auction.profile.ProfilePagerActivity;
import com.velririo.common.BaseSimpleListFragment;
import com.nineoldandroids.view.ViewHelper;

/**
 * List counterpart of FlexibleSpaceWithImageScrollViewFragment. flexibleStuffInject puts a
 * spacer as tall as the header above the rows, keeps the progress container below the header and
 * reports each scroll position to a ProfilePagerActivity host. The list (android.R.id.list) must
 * be Scrollable, such as ObservableDynamicListView.
 */
public abstract class FlexibleSpaceWithImageListFragment extends BaseSimpleListFragment implements SpaceFlexible, ObservableScrollViewCallbacks {

    int mFlexibleSpaceHeight;

    @Override
    public void setScrollYArguments(int scrollY) {
        // Negative positions are dropped, so a stored ARG_SCROLL_Y is never below zero.
        if (scrollY < 0) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt("ARG_SCROLL_Y", scrollY);
        setArguments(arguments);
    }

    @Override
    public void setScrollY(int scrollY, int threshold) {
        if (getView() == null) {
            return;
        }
        // While any of the header is showing, the spacer (row 0) is moved so the same part of it
        // shows. A page already scrolled past the header keeps its place when the header is
        // collapsed too.
        if (scrollY < threshold || mListView.getFirstVisiblePosition() == 0) {
            mListView.setSelectionFromTop(0, -Math.min(scrollY, threshold));
        }
    }

    @Override
    public final void onDownMotionEvent() {
    }

    @Override
    public final void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Call after setupContentReference and before the adapter is set (onActivityCreated), since
     * the spacer is added as a list header.
     */
    protected void flexibleStuffInject(View view, final int flexibleSpaceHeight) {
        mFlexibleSpaceHeight = flexibleSpaceHeight;

        View spacer = new View(view.getContext());
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceHeight));
        // Not selectable, so taps on the header area reach no onItemClick.
        mListView.addHeaderView(spacer, null, false);

        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            // The list has no adapter before onActivityCreated, so the position waits for layout.
            ScrollUtils.addOnGlobalLayoutListener(mListView, () -> mListView.setSelectionFromTop(0, -scrollY));
            if (mProgressContainer != null) {
                ScrollUtils.addOnGlobalLayoutListener(mProgressContainer, () -> translateProgressContainer(scrollY));
            }
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }
        // Callbacks are attached only after the initial updateFlexibleSpace call.
        getScrollable(view).setScrollViewCallbacks(this);
    }

    @Override
    public Scrollable getScrollable(View view) {
        return view == null ? null : (Scrollable) view.findViewById(android.R.id.list);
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
        setScrollY(scrollY, mFlexibleSpaceHeight);
        updateFlexibleSpace(scrollY, getView());
    }

    @Override
    public void updateFlexibleSpace(int scrollY, View view) {
        translateProgressContainer(scrollY);
        if (getActivity() != null && getActivity() instanceof ProfilePagerActivity) {
            ((ProfilePagerActivity) getActivity()).onScrollChanged(scrollY,
                    getScrollable(getView()));
        }
    }

    private void translateProgressContainer(int scrollY) {
        if (mProgressContainer != null && mProgressContainer.getVisibility() == View.VISIBLE) {
            // The container sits just below the header as it scrolls away, and grows so its
            // bottom stays at the screen bottom. With a 300 header and scrollY 120 it moves down
            // 180; from scrollY 300 on it stays at 0.
            int translateY = Math.max(0, -scrollY + mFlexibleSpaceHeight);
            ViewHelper.setTranslationY(mProgressContainer, translateY);
            if (getActivity() != null) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                mProgressContainer.getLayoutParams().height = size.y - translateY;
                mProgressContainer.requestLayout();
            }
        }
    }
}
