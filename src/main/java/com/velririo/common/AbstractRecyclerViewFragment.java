/*
 * Base for list screens that load data themselves through subclass fetchData(page). This class
 * wires the RecyclerView, divider, empty view, pull-to-refresh and optional pagination.
 * onActivityCreated hands the saved state to initValues, then either fetches page 0 or shows
 * content straight away. Pull-to-refresh also fetches page 0, and Paginate asks for later pages
 * through onLoadMore. The isLoading and hasMoreItems fields answer Paginate's polls; this class
 * only reads them, except that isLoading is reset when a running fetch is cancelled on teardown.
 * setupFab optionally ties a floating button to the scroll direction.
 */
package com.velririo.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.velririo.clickmoney.R;
import com.velririo.common.fab.HidableAddFloatingActionButton;
import com.velririo.common.pagination.LoadingListItemCreator;
import com.velririo.common.pagination.Paginate;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import rx.Subscription;

public abstract class AbstractRecyclerViewFragment extends BaseLoadingFragment
        implements SwipeRefreshLayout.OnRefreshListener, Paginate.Callbacks {
    protected RecyclerView mRecyclerView;
    protected View mEmptyView;
    protected SwipeRefreshLayout mPullDownLayout;
    protected Paginate paginate;
    /**
     * Returned by isLoading() to Paginate, so while it is true no further page is requested.
     */
    protected boolean isLoading = false;
    /** The running fetch, released with the view so that a view made again fetches anew. */
    protected Subscription mFetchSubscription;

    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }
    };
    /**
     * While this stays false, hasLoadedAllItems reports true even with supportLoadMore on, so
     * Paginate requests no next page until it is set true.
     */
    protected boolean hasMoreItems = false; // for the first call

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract AdapterItem createListItem(int itemType);

    protected abstract void fetchData(int index);

    protected boolean isLayoutReversed() {
        return false;
    }

    protected void initValues(Bundle bundle) {
    }

    protected boolean supportLoadMore() {
        return false;
    }

    protected boolean shouldAutoGetDataWhenCreated() {
        return true;
    }

    @Override
    protected void setupContentReference(View view) {
        super.setupContentReference(view);

        mPullDownLayout = (SwipeRefreshLayout) view.findViewById(R.id.pulldown_layout);

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                isLayoutReversed()/*reverseLayout*/));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (enableDivider()) {
            mRecyclerView.addItemDecoration(getItemDecoration());
        }
        mRecyclerView.setAdapter(getAdapter());

        // getEmptyView may be overridden to return null, which turns off both the observer and the
        // visibility toggling.
        mEmptyView = getEmptyView(view);
        if (mEmptyView != null) getAdapter().registerAdapterDataObserver(mDataObserver);
        updateEmptyView();

        if (supportLoadMore()) {
            setupPagination();
        }

        hideContent(false);
    }

    protected View getEmptyView(View view) {
        return view.findViewById(android.R.id.empty);
    }

    protected boolean enableDivider() {
        return true;
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(getActivity()).showLastDivider().build();
    }

    @Override
    public void onDestroyView() {
        // After unsubscribing, the subscriber's callbacks no longer run and cannot clear
        // isLoading, so it is reset here; otherwise a later view would look busy to Paginate.
        if (mFetchSubscription != null && !mFetchSubscription.isUnsubscribed()) {
            mFetchSubscription.unsubscribe();
            isLoading = false;
        }
        super.onDestroyView();
        if (mEmptyView != null) getAdapter().unregisterAdapterDataObserver(mDataObserver);
    }

    protected void onFabClicked(View v) {}

    protected void setupFab(View view) {
        // The button is optional; without it, nothing about scrolling is wired.
        final HidableAddFloatingActionButton fab = (HidableAddFloatingActionButton) view.findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFabClicked(v);
                }
            });
            // When a button exists, the list view must be an ObservableRecyclerView, or this cast
            // throws ClassCastException.
            final ObservableRecyclerView rv = (ObservableRecyclerView) view.findViewById(android.R.id.list);
            rv.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
                @Override
                public void onScrollChanged(int i, boolean b, boolean b2) {

                }

                @Override
                public void onDownMotionEvent() {

                }

                @Override
                public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                    // UP hides the button and DOWN shows it; any other state leaves it as it is.
                    if (scrollState == ScrollState.UP) {
                        fab.hide();
                    } else if (scrollState == ScrollState.DOWN) {
                        fab.show();
                    }
                }
            });

        }
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    protected void setupPagination() {
        if (paginate != null) {
            paginate.unbind();
        }

        paginate = Paginate.with(mRecyclerView, this)
                .setLoadingTriggerThreshold(2)
                .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                .build();
    }

    protected void triggerGetData() {
        // Initial load and pull-to-refresh both go through here with page 0.
        fetchData(0);
    }

    @Override
    public void onLoadMore(int page) {
        fetchData(page);
    }

    @Override
    public boolean hasLoadedAllItems() {
        return !supportLoadMore() || !hasMoreItems;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the fetch below, so subclass values restored from the saved state are ready
        // when fetchData runs.
        initValues(savedInstanceState);

        // the RefreshLayout isn't needed
        if (mPullDownLayout != null) {
            // Shows the spinner at once when loading starts here; displayContent is expected to
            // clear it once loading ends.
            mPullDownLayout.setRefreshing(shouldAutoGetDataWhenCreated());
            mPullDownLayout.setOnRefreshListener(this);
            mPullDownLayout.setColorSchemeColors(Utils.getPrimaryColor(getActivity()));
        }

        if (shouldAutoGetDataWhenCreated()) {
            triggerGetData();
        } else {
            displayContent();
        }
    }

    @Override
    public void onRefresh() {
        triggerGetData();
    }

    /**
     * Supplies the progress row Paginate shows while a page loads; binding is empty because the
     * row shows no item data.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_progress, parent, false);
            return new AbstractRecyclerViewFragment.LoadingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Use this method if you need to bind some info to Loading ViewHolder
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
