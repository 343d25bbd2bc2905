package com.velririo.common;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the list is scrolled to within visibleThreshold rows of its end. It asks
 * once per item count: the next call waits until the count has changed, so a page that brings
 * nothing ends the paging.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private final int visibleThreshold;
    /**
     * Number of onLoadMore calls since the count last dropped, passed as the page.
     */
    private int currentPage = 0;
    /**
     * Item count at the last onLoadMore call; -1 before the first.
     */
    private int requestedItemCount = -1;

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A smaller count means the list was reloaded from its start.
        if (totalItemCount < requestedItemCount) {
            currentPage = 0;
            requestedItemCount = -1;
        }
        if (totalItemCount != requestedItemCount
                && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            requestedItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * @param page            1 for the first call, counting up
     * @param totalItemsCount the list's item count, header and footer rows included
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
