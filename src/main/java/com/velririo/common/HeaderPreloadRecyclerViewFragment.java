/*
 * Shows a vertical list with a header row and placeholder "dummy" rows, and fills those
 * placeholders on demand. Data arrives through the IHeaderPreloadListView methods, which forward
 * to one CommonHeaderPreloadAdapter, and the presenter created at construction does the fetching.
 * setupContentReference wires up the RecyclerView, the optional divider, the empty view and the
 * scroll listener. onActivityCreated then either starts a full refresh from position 0 or shows
 * the content directly. When scrolling settles with a dummy row on screen, a fetch starts from a
 * position computed around that row; the pull-down spinner is turned on at start and turned off in
 * displayContent.
 */
package com.velririo.common;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IHeaderPreloadListView;
import com.velririo.common.adapter.CommonHeaderPreloadAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public abstract class HeaderPreloadRecyclerViewFragment<H, E> extends BaseLoadingFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        IHeaderPreloadListView<H> {
    protected SwipeRefreshLayout mPullDownLayout;
    protected RecyclerView mRecyclerView;
    protected View mEmptyView;
    /**
     * Each adapter callback is passed to one of the fragment's overridable hooks, so subclasses
     * supply item views, view types and click handling without subclassing the adapter.
     */
    private CommonHeaderPreloadAdapter<E, H> mAdapter = new CommonHeaderPreloadAdapter<E, H>(null) {
        @Override
        public int getItemType(E e) {
            return HeaderPreloadRecyclerViewFragment.this.getListItemType(e);
        }

        @Override
        public AdapterItem createItem(int i) {
            return HeaderPreloadRecyclerViewFragment.this.createListItem(i);
        }

        @Override
        public AdapterItem createHeaderItem() {
            return HeaderPreloadRecyclerViewFragment.this.createHeaderAdapterItem();
        }

        @Override
        public AdapterItem createDummyItem() {
            return HeaderPreloadRecyclerViewFragment.this.createDummyAdapterItem();
        }

        @Override
        public void onListItemClicked(int i, E e) {
            HeaderPreloadRecyclerViewFragment.this.onItemClicked(i, e);
        }

        @Override
        public boolean onListItemLongClicked(int i, E e) {
            return HeaderPreloadRecyclerViewFragment.this.onItemLongClicked(i, e);
        }
    };

    protected abstract AdapterItem<H> createHeaderAdapterItem();

    /**
     * Supplies the view for each placeholder row; the scroll listener looks for these rows to
     * decide when to fetch.
     */
    protected abstract AdapterItem createDummyAdapterItem();

    /**
     * The default of 0 puts every list item in a single view type; override to give the adapter
     * distinct types.
     */
    protected int getListItemType(E e) {
        return 0;
    }

    protected abstract AdapterItem createListItem(int position);

    /**
     * Passed as the reverseLayout flag of the LinearLayoutManager in setupContentReference, so its
     * value must be settled before the view is built.
     */
    protected boolean isLayoutReversed() {
        return false;
    }

    protected void onItemClicked(int position, E data) {
    }

    protected boolean onItemLongClicked(int position, E data) {
        return false;
    }

    /**
     * When true, getItemDecoration() is added once during setupContentReference.
     */
    protected boolean enableDivider() {
        return true;
    }

    protected RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onHeaderDataObtained(H header) {
        mAdapter.setHeaderData(header);
    }

    @Override
    public void addAll(List list) {
        // Appends through the list returned by the adapter's getData() and sends no change
        // notification, so one of the notify methods below must follow for the rows and the empty
        // view to update.
        mAdapter.getData().addAll(list);
    }

    @Override
    public void clearData() {
        mAdapter.clearData();
    }

    @Override
    public void clearHeaderData() {
        mAdapter.clearHeaderData();
    }

    @Override
    public void setData(List datas) {
        mAdapter.setData(datas);
    }

    @Override
    public int getRealItemCount() {
        return mAdapter.getRealItemCount();
    }

    @Override
    public List<E> getData() {
        return mAdapter.getData();
    }

    /**
     * Built during field initialization, which runs inside the constructor before any subclass
     * field is assigned, so initPresenter() must not depend on subclass state.
     */
    private IBaseListPresenter mPresenter = initPresenter();

    protected abstract IBaseListPresenter initPresenter();

    protected IBaseListPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void setupContentReference(View view) {
        super.setupContentReference(view);
        mPullDownLayout = (SwipeRefreshLayout) view.findViewById(R.id.pulldown_layout);
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // loadMoreIfNeeded requires a LinearLayoutManager and throws if it finds any other layout
        // manager.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, isLayoutReversed()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (enableDivider()) {
            mRecyclerView.addItemDecoration(getItemDecoration());
        }
        mRecyclerView.setAdapter(getAdapter());
        mEmptyView = view.findViewById(android.R.id.empty);
        // The observer is registered only when the layout has an empty view, and onDestroyView
        // unregisters it under the same condition.
        if (mEmptyView != null) {
            getAdapter().registerAdapterDataObserver(mDataObserver);
        }
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // Sets the starting empty/list visibility before any data notification has arrived.
        updateEmptyView();

        hideContent(false);

    }

    /**
     * Placeholders are checked only when scrolling comes to rest, not on every scroll step, so
     * each settle gives one check.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recycler, int state) {
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                loadMoreIfNeeded(recycler);
            }
        }
    };

    private void loadMoreIfNeeded(RecyclerView recycler) {
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // A result of -1 means no dummy row is on screen; a dummy at position 0 is also
            // ignored by the > 0 test below.
            int startPosition = getFirstVisibleDummyItemPosition(linearLayoutManager.findFirstVisibleItemPosition(), recycler.getChildCount());
            if (startPosition > 0) {
                getPresenter().fetchData(getSuitableStartPosition(startPosition, 100));
            }
        } else {
            throw new IllegalStateException("LayoutManager needs to subclass LinearLayoutManager");
        }
    }

    /**
     * Scans childCount positions starting at the first visible one, which roughly covers the rows
     * on screen, and returns the first placeholder found or -1.
     */
    private int getFirstVisibleDummyItemPosition(int startPosition, int itemCount) {
        for (int i = startPosition; i < startPosition + itemCount; i++) {
            if (mAdapter.isDummyItem(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Backs up half a page from the placeholder, clamps at 0, walks forward to the first
     * placeholder at or after that point, then steps back one row. Given a placeholder position,
     * as loadMoreIfNeeded passes, the walk ends at or before it. Example: position 250 with a page
     * of 100 gives 200; if rows 200 to 229 are loaded and 230 is a dummy, the loop stops at 230
     * and the result is 229.
     */
    private int getSuitableStartPosition(int position, int perLoadNumber) {
        int startPosition = position - (perLoadNumber / 2);
        if (startPosition < 0) {
            startPosition = 0;
        }
        // advance to the first dummy item at or after the start
        while (!mAdapter.isDummyItem(startPosition)) {
            startPosition++;
        }
        // If the first placeholder is at 0, the result stays 0 and does not become -1.
        if (startPosition > 0) {
            startPosition -= 1;
        } else {
            startPosition = 0;
        }
        return startPosition;
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(getActivity()).showLastDivider().build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mEmptyView != null) getAdapter().unregisterAdapterDataObserver(mDataObserver);
    }

    /**
     * Inserts, removals and full changes re-check the empty view; per-item change events can't
     * alter the count, so they are not handled.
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

    private void updateEmptyView() {
        if (mEmptyView != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            // Exactly one of the empty view and the list is visible at any time.
            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    protected boolean shouldAutoGetDataWhenCreated() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mPullDownLayout != null) {
            // The spinner is shown before the first fetch, and displayContent turns it off.
            mPullDownLayout.setRefreshing(true);
            mPullDownLayout.setOnRefreshListener(this);
            mPullDownLayout.setColorSchemeColors(Utils.getPrimaryColor(getActivity()));
        }

        if (shouldAutoGetDataWhenCreated()) {
            doRefresh();
        } else {
            // Without an automatic fetch the content is shown at once, which also stops the
            // spinner.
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
    public void notifyItemRemoved(int position) {
        getAdapter().notifyItemRemoved(position);
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        getAdapter().notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public boolean displayContent() {
        if (mPullDownLayout != null) {
            mPullDownLayout.setRefreshing(false);
        }
        return super.displayContent();
    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void doRefresh() {
        // A refresh always fetches from position 0; both the pull-down gesture and the initial
        // load arrive here.
        mPresenter.fetchData(0);
    }

}
