package com.velririo.common.flexiable;

import android.view.View;

import com.github.ksoichiro.android.observablescrollview.Scrollable;

/**
 * A page under the flexible header of ProfilePagerActivity. The activity moves every page to the
 * same scroll position so the header does not jump when the tab changes.
 */
public interface SpaceFlexible {

    /**
     * Stores the position for a page whose view is not created yet.
     */
    void setScrollYArguments(int scrollY);

    /**
     * Scrolls a created page. threshold is the flexible header height.
     */
    void setScrollY(int scrollY, int threshold);

    void updateFlexibleSpace(int scrollY);

    void updateFlexibleSpace(int scrollY, View view);

    Scrollable getScrollable(View view);

    /**
     * Supplied by Fragment.
     */
    View getView();
}
