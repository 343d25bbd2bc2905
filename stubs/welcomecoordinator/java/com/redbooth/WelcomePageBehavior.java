// Replacement for WelcomeCoordinator (com.redbooth), which no registry serves: only the members
// this app calls. A behavior is attached to a view inside a page with
// app:view_behavior="<full class name>" and is driven by the layout's horizontal scroll.
package com.redbooth;

import android.view.View;

public abstract class WelcomePageBehavior {

    protected WelcomeCoordinatorLayout coordinatorLayout;
    private View targetView;
    private View page;

    void attach(WelcomeCoordinatorLayout coordinatorLayout, View targetView, View page) {
        this.coordinatorLayout = coordinatorLayout;
        this.targetView = targetView;
        this.page = page;
    }

    protected View getTargetView() {
        return targetView;
    }

    /**
     * The root view of the page that holds the target view.
     */
    protected View getPage() {
        return page;
    }

    /**
     * Called once, after the layout and its pages have been measured.
     */
    protected abstract void onCreate(WelcomeCoordinatorLayout coordinatorLayout);

    /**
     * Called on every scroll. scrollProgress is in pages (1.25 is a quarter past the second page),
     * playTime is the horizontal scroll in pixels.
     */
    protected abstract void onPlaytimeChange(WelcomeCoordinatorLayout coordinatorLayout,
                                             float scrollProgress, float playTime);
}
