package com.velririo.common.pagination;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pages a RecyclerView. When the last visible row comes within loadingTriggerThreshold rows of the
 * end, it asks the callbacks for more with the number of items the list holds now, unless a load
 * is running or everything is loaded. While more data may come, a loading row from the
 * LoadingListItemCreator is shown after the last item.
 */
public class Paginate {

    public interface Callbacks {
        /**
         * @param offset the item count of the list's adapter, so the next page starts there
         */
        void onLoadMore(int offset);

        boolean isLoading();

        boolean hasLoadedAllItems();
    }

    private final RecyclerView mRecyclerView;
    private final Callbacks mCallbacks;
    private final int mLoadingTriggerThreshold;
    private final RecyclerView.Adapter mAdapter;
    private final LoadingRowAdapter mLoadingRowAdapter;

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Also called with 0, 0 after a layout that changed the visible rows, so a page too
            // short to scroll still asks for the next one.
            checkEndOffset();
        }
    };

    /**
     * The list's own adapter keeps being notified by its owner; the changes are passed on to the
     * wrapping adapter, whose positions are the same because the loading row comes last.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mLoadingRowAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mLoadingRowAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mLoadingRowAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mLoadingRowAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mLoadingRowAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mLoadingRowAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    };

    private Paginate(RecyclerView recyclerView, Callbacks callbacks, int loadingTriggerThreshold,
                     LoadingListItemCreator loadingListItemCreator) {
        mRecyclerView = recyclerView;
        mCallbacks = callbacks;
        mLoadingTriggerThreshold = loadingTriggerThreshold;
        mAdapter = recyclerView.getAdapter();

        mLoadingRowAdapter = new LoadingRowAdapter(mAdapter, loadingListItemCreator);
        mLoadingRowAdapter.setShowLoadingRow(!callbacks.hasLoadedAllItems());
        mAdapter.registerAdapterDataObserver(mDataObserver);
        mRecyclerView.setAdapter(mLoadingRowAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    public static Builder with(RecyclerView recyclerView, Callbacks callbacks) {
        return new Builder(recyclerView, callbacks);
    }

    /**
     * Shows or removes the loading row at the end of the list.
     */
    public void setHasMoreDataToLoad(boolean hasMoreDataToLoad) {
        mLoadingRowAdapter.setShowLoadingRow(hasMoreDataToLoad);
    }

    /**
     * Stops watching the list and gives it back its own adapter.
     */
    public void unbind() {
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        mAdapter.unregisterAdapterDataObserver(mDataObserver);
        if (mRecyclerView.getAdapter() == mLoadingRowAdapter) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    void checkEndOffset() {
        int lastVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // Rows after the last visible one, the loading row included. For example, 20 items, the
        // loading row and row 18 last visible leave 2, which meets a threshold of 2.
        int rowsLeft = mLoadingRowAdapter.getItemCount() - 1 - lastVisible;
        if (rowsLeft <= mLoadingTriggerThreshold && !mCallbacks.isLoading() && !mCallbacks.hasLoadedAllItems()) {
            mCallbacks.onLoadMore(mAdapter.getItemCount());
        }
    }

    public static class Builder {
        private final RecyclerView mRecyclerView;
        private final Callbacks mCallbacks;
        private int mLoadingTriggerThreshold = 5;
        private LoadingListItemCreator mLoadingListItemCreator;

        Builder(RecyclerView recyclerView, Callbacks callbacks) {
            mRecyclerView = recyclerView;
            mCallbacks = callbacks;
        }

        /**
         * How many rows before the end the next page is asked for.
         */
        public Builder setLoadingTriggerThreshold(int threshold) {
            mLoadingTriggerThreshold = threshold;
            return this;
        }

        public Builder setLoadingListItemCreator(LoadingListItemCreator creator) {
            mLoadingListItemCreator = creator;
            return this;
        }

        /**
         * The RecyclerView must already have its adapter and a LinearLayoutManager.
         */
        public Paginate build() {
            return new Paginate(mRecyclerView, mCallbacks, mLoadingTriggerThreshold, mLoadingListItemCreator);
        }
    }

    /**
     * The list's adapter plus one loading row at the end while showLoadingRow is on.
     */
    private static class LoadingRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Kept clear of the small view types the app's adapters use.
         */
        private static final int VIEW_TYPE_LOADING = Integer.MAX_VALUE - 50;

        private final RecyclerView.Adapter mAdapter;
        private final LoadingListItemCreator mCreator;
        private boolean mShowLoadingRow;

        LoadingRowAdapter(RecyclerView.Adapter adapter, LoadingListItemCreator creator) {
            mAdapter = adapter;
            mCreator = creator;
            setHasStableIds(adapter.hasStableIds());
        }

        void setShowLoadingRow(boolean show) {
            // Without a creator there is no loading row to show.
            show = show && mCreator != null;
            if (mShowLoadingRow != show) {
                mShowLoadingRow = show;
                if (show) {
                    notifyItemInserted(mAdapter.getItemCount());
                } else {
                    notifyItemRemoved(mAdapter.getItemCount());
                }
            }
        }

        private boolean isLoadingRow(int position) {
            return mShowLoadingRow && position == mAdapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + (mShowLoadingRow ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isLoadingRow(position) ? VIEW_TYPE_LOADING : mAdapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isLoadingRow(position) ? RecyclerView.NO_ID : mAdapter.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_LOADING) {
                return mCreator.onCreateViewHolder(parent, viewType);
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isLoadingRow(position)) {
                mCreator.onBindViewHolder(holder, position);
            } else {
                mAdapter.onBindViewHolder(holder, position);
            }
        }
    }
}
