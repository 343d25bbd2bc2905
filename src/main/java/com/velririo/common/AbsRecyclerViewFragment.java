/*
 * Base for list screens whose loading is driven by a presenter. The constructor takes that
 * presenter from initPresenter. setupContentReference wires the RecyclerView, divider, adapter,
 * empty view and, when supportLoadMore allows, pagination. onActivityCreated then fetches page 0
 * or shows content at once. Paginate asks for later pages through onLoadMore and polls isLoading
 * and hasLoadedAllItems, both of which read presenter state. The notify methods let the presenter,
 * through the view interface, report item changes to whatever adapter getAdapter returns.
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

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;
import com.velririo.common.pagination.LoadingListItemCreator;
import com.velririo.common.pagination.Paginate;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public abstract class AbsRecyclerViewFragment extends BaseLoadingFragment
        implements SwipeRefreshLayout.OnRefreshListener, Paginate.Callbacks, IBaseLoadMoreListView {
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mPullDownLayout;
    protected Paginate paginate;

    private IBaseListPresenter mPresenter;
    protected IBaseListPresenter getPresenter() { return mPresenter; }
    protected View mEmptyView;
    /**
     * Keeps the empty view and the list opposite in visibility whenever the item count can change;
     * it is registered only when the layout has an empty view.
     */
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

    public AbsRecyclerViewFragment() {
        // Runs from the superclass constructor path before any subclass field initialisers, so an
        // initPresenter override must not rely on subclass instance fields.
        mPresenter = initPresenter();
    }

    protected abstract IBaseListPresenter initPresenter();

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract AdapterItem createListItem(int itemType);

    protected boolean isLayoutReversed() {
        return false;
    }

    /** Use supportLoadMore to determine if adapter supports to loading more items */
    @Override
    public boolean supportLoadMore() {
        return false;
    }

    @Override
    protected void setupContentReference(View view) {
        super.setupContentReference(view);

        // The layout may lack a pull-down view, which is why every later use checks for null.
        mPullDownLayout = (SwipeRefreshLayout) view.findViewById(R.id.pulldown_layout);

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // isLayoutReversed is passed as reverseLayout, so a true value stacks items from the
        // bottom up.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                isLayoutReversed()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (enableDivider()) {
            mRecyclerView.addItemDecoration(getItemDecoration());
        }
        mRecyclerView.setAdapter(getAdapter());

        mEmptyView = view.findViewById(android.R.id.empty);
        // Registration is guarded by the same condition as the unregister in onDestroyView, so the
        // two calls stay paired.
        if (mEmptyView != null)
            getAdapter().registerAdapterDataObserver(mDataObserver);
        // Syncs visibility once before any data arrives, so an empty adapter shows the empty view
        // straight away.
        updateEmptyView();

        if (supportLoadMore()) {
            setupPagination();
        }

        hideContent(false);
    }

    protected boolean enableDivider() {
        return true;
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(getActivity()).showLastDivider().build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mEmptyView != null)
            getAdapter().unregisterAdapterDataObserver(mDataObserver);
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            // For example, 0 items shows the empty view and hides the list, while 3 items does the
            // reverse.
            boolean isEmpty = getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    protected void setupPagination() {
        if (paginate != null) {
            // A repeated call would otherwise leave an earlier Paginate still attached next to the
            // new one.
            paginate.unbind();
        }

        // Binds Paginate to this fragment's callbacks with a trigger threshold of 2 items and a
        // progress row from CustomLoadingListItemCreator.
        paginate = Paginate.with(mRecyclerView, this)
                .setLoadingTriggerThreshold(2)
                .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                .build();
    }

    @Override
    public void onLoadMore(int page) {
        mPresenter.fetchData(page);
    }

    @Override
    public boolean hasLoadedAllItems() {
        // With supportLoadMore false this is always true. With it true and the presenter reporting
        // more items, it is false, so Paginate may call onLoadMore.
        return !supportLoadMore() || !mPresenter.hasMoreItems();
    }

    @Override
    public boolean isLoading() {
        return mPresenter.isLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // the RefreshLayout isn't needed
        if (mPullDownLayout != null) {
            // Shows the spinner at once even when no auto fetch follows; displayContent on either
            // path clears it.
            mPullDownLayout.setRefreshing(true);
            mPullDownLayout.setOnRefreshListener(this);
            mPullDownLayout.setColorSchemeColors(Utils.getPrimaryColor(getActivity()));
        }

        // The pull-down listener is set before the first fetch, so a refresh can be requested
        // while page 0 is loading.
        if (shouldAutoGetDataWhenCreated()) {
            doRefresh();
        } else {
            displayContent();
        }
    }

    @Override
    public int getItemCount() {
        return getAdapter().getItemCount();
    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        getAdapter().notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void notifyDataSetChanged() {
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void notifyItemChanged(int position) {
        getAdapter().notifyItemChanged(position);
    }

    @Override
    public void notifyItemRemoved(int pos) {
        getAdapter().notifyItemRemoved(pos);
    }

    protected boolean shouldAutoGetDataWhenCreated() {
        return true;
    }

    @Override
    public boolean displayContent() {
        // Stops the pull-down spinner before the superclass shows the content.
        if (mPullDownLayout != null)
            mPullDownLayout.setRefreshing(false);
        return super.displayContent();
    }

    @Override
    public void setHasMoreDataToLoad(boolean hasMoreItems) {
        // paginate is null when load-more is unsupported, and then the call is ignored.
        if (paginate != null) {
            paginate.setHasMoreDataToLoad(hasMoreItems);
        }
    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void doRefresh() {
        // Both pull-to-refresh and the initial load restart from page 0, while Paginate supplies
        // later page numbers through onLoadMore.
        mPresenter.fetchData(0); // pagedIndex = 0
    }

    /**
     * Supplies the progress row that Paginate shows while a page is loading; binding does nothing
     * because the row shows no item data.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_progress, parent, false);
            return new LoadingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Use this method if you need to bind some info to Loading ViewHolder
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View view) {
            super(view);
        }
    }

}
