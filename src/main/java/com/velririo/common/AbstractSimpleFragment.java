/*
 * Base for list screens: a subclass supplies rows through getView and data through doGetDataInBg,
 * and this class wires up the ListView, an optional empty view, the swipe-to-refresh layout and a
 * load-more progress row. A first-page load is queued by triggerGetData, either automatically from
 * onActivityCreated or on pull down. Later pages are queued by the scroll listener through
 * getMoreData with an offset. doHandleMessageInBackground runs the fetch for either message and
 * posts the adapter and view updates to the UI thread. The shared isLoading flag stops a second
 * request being queued while one is pending.
 */
package com.velririo.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.velririo.clickmoney.R;
import com.velririo.common.fab.HidableAddFloatingActionButton;
import com.velririo.common.observable.LayoutBlockable;
import com.velririo.common.observable.ObservableDynamicListView;
import com.nhaarman.listviewanimations.util.Insertable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment for simple list view with optional pull down and load more capability
 * Auto pull down when created
 */
public abstract class AbstractSimpleFragment extends BaseHandlerFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message codes for the handler: a first-page load, and a next-page load whose Bundle carries
     * an "offset" count of data rows already shown.
     */
    protected static final int MSG_GET_DATA = 100;
    protected static final int MSG_GET_MORE_DATA = 200;

    /**
     * Created in onActivityCreated, so helpers that use it without a null check (isEmpty, getItem,
     * getDataList, addDataToTail) need that step to have run.
     */
    private DataAdapter mAdapter = null;
    private SwipeRefreshLayout mPullDownLayout;
    protected View mProgressView;
    protected ListView mListView;
    protected View emptyView;
    /**
     * Set when data is replaced while the fragment is not resumed; onResume then runs the deferred
     * notify and clears it.
     */
    private boolean shouldNotifyChangedInFg = false;
    /**
     * True from queuing a request until its fetch returns; triggerGetData and getMoreData do
     * nothing while it is set, and onStop clears it so an abandoned load-more doesn't block later
     * requests.
     */
    protected boolean isLoading = false;

    @Override
    protected void setupContentReference(View v) {
        super.setupContentReference(v);

        // The layout must contain android.R.id.list, as it is used without a null check; the empty
        // view and pull-down layout are optional.
        mListView = (ListView) v.findViewById(android.R.id.list);
        emptyView = v.findViewById(android.R.id.empty);
        if (emptyView != null) {
            mListView.setEmptyView(emptyView);
        }
        mListView.setOnItemClickListener(this);

        mProgressView = View.inflate(getActivity(), R.layout.list_item_progress, null);
        mPullDownLayout = (SwipeRefreshLayout) v.findViewById(R.id.pulldown_layout);
        // The progress row sits at the end where new pages arrive: the top (header) for a
        // bottom-stacked list, otherwise the bottom (footer). It stays hidden until getMoreData
        // shows it.
        if (supportLoadMore()) {
            if (mListView.isStackFromBottom()) {
                mListView.addHeaderView(mProgressView);
            } else {
                mListView.addFooterView(mProgressView);
            }
            hideLoadMoreView();
        }
        if (supportLoadMore()) {
            mListView.setOnScrollListener(new EndlessScrollListener(0) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Header and footer rows are subtracted so the offset counts only data rows;
                    // e.g. a count of 21 with the progress row as the one footer gives offset 20.
                    getMoreData(totalItemsCount - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount());
                }
            });
        }
    }

    protected void setupFab(final View v) {
        HidableAddFloatingActionButton fab = (HidableAddFloatingActionButton) v.findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFabClicked(view);
                }
            });
            // When a fab exists, the list must be an ObservableDynamicListView or this cast fails.
            ObservableDynamicListView listView = (ObservableDynamicListView) v.findViewById(android.R.id.list);
            listView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
                @Override
                public void onScrollChanged(int scroll, boolean dragging, boolean firstScroll) {

                }

                @Override
                public void onDownMotionEvent() {

                }

                @Override
                public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                    // Scrolling up hides the fab and scrolling down shows it; any other scroll
                    // state leaves it as it is.
                    if (scrollState == ScrollState.UP) {
                        fab.hide();
                    } else if (scrollState == ScrollState.DOWN) {
                        fab.show();
                    }
                }
            });
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onFabClicked(View v) {

    }

    /**
     * Expects the empty view itself to be a TextView; skipped when the fragment has no view or no
     * such child.
     */
    protected void setEmptyText(int resid) {
        if (getView() != null) {
            TextView view = ((TextView) getView().findViewById(android.R.id.empty));
            if (view != null) {
                view.setText(resid);
            }
        }
    }

    /**
     * Unlike setEmptyText, this looks inside the list's empty view for the children empty_text and
     * empty_image, and sets whichever exist.
     */
    protected void setupEmptyView(int textResId, int imageResId) {
        if (mListView != null && mListView.getEmptyView() != null) {
            TextView textView = (TextView) mListView.getEmptyView().findViewById(R.id.empty_text);
            if (textView != null) {
                textView.setText(textResId);
            }
            ImageView imageView = (ImageView) mListView.getEmptyView().findViewById(R.id.empty_image);
            if (imageView != null) {
                imageView.setImageResource(imageResId);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mPullDownLayout != null) {
            // The spinner shows at once only if an automatic fetch will follow; the matching
            // setRefreshing(false) is in the result handler.
            mPullDownLayout.setRefreshing(shouldAutoGetDataWhenCreated());
            mPullDownLayout.setOnRefreshListener(this);

            mPullDownLayout.setColorSchemeColors(Utils.getPrimaryColor(getActivity()));
        }

        hideContent(false);

        // The adapter starts with no list, so it reports zero rows until the first setData.
        mAdapter = new DataAdapter();
        mListView.setAdapter(mAdapter);

        // Without an auto fetch, content is shown straight away and stays empty until a refresh or
        // notifyDataSetChanged(data).
        if (shouldAutoGetDataWhenCreated()) {
            triggerGetData();
        } else {
            displayContent();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // When user triggered getting more data but then exit
        isLoading = false;
    }

    /**
     * Show the loading status in Footer view(progress bar and text)
     */
    private void showLoadingFooterView() {
        if (mProgressView != null) {
            mProgressView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            TextView progressText = (TextView) mProgressView.findViewById(R.id.progressText);
            progressText.setText(R.string.loading);
            progressText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the load more view in footer.
     */
    private void hideLoadMoreView() {
        if (mProgressView != null) {
            mProgressView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            TextView progressText = (TextView) mProgressView.findViewById(R.id.progressText);
            progressText.setVisibility(View.GONE);
        }
    }

    protected void addDataToTail(Object item) {
        // Data in a bottom-stacked list is held reversed, so the item goes at the last index,
        // shown at the bottom. Otherwise it goes at index 0, shown at the top. Nothing is added
        // while the adapter holds no list.
        if (mListView.isStackFromBottom()) {
            // list view is inverted
            mAdapter.add(mAdapter.getCount(), item);
            notifyDataSetChanged();
        } else {
            mAdapter.add(0, item);
            notifyDataSetChanged();
        }
    }

    protected void clearData() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    private class DataAdapter extends BaseAdapter implements Insertable {
        /**
         * Null until setData receives a non-null list; add and addAllToTail do nothing while it is
         * null, so items added before the first load are dropped.
         */
        private ArrayList<?> mDataList = null;

        public void clear() {
            // Notifies only if something was removed; an empty or missing list gets no notify.
            if (mDataList != null && !mDataList.isEmpty()) {
                mDataList.clear();
                notifyDataSetChanged();
            }
        }

        public void setData(final ArrayList<?> dataList) {
            if (dataList != null) {
                // Keeps the caller's list itself, not a copy, and reverses it in place for a
                // bottom-stacked list; a null argument leaves the current data in place.
                mDataList = dataList;
                if (mListView.isStackFromBottom()) {
                    // Reverse data because ListView is inverted
                    Collections.reverse(mDataList);
                }
            }
        }

        public List<?> getDataList() {
            return mDataList;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public int getItemViewType(int position) {
            return AbstractSimpleFragment.this.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return AbstractSimpleFragment.this.getViewTypeCount();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes when rows are inserted above it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return AbstractSimpleFragment.this.getView(position, convertView, parent);
        }

        @Override
        public void add(final int i, final Object o) {
            if (null != mDataList) {
                // Wrapping the item in a one-element list lets addAll insert it at index i through
                // the raw type; an i outside 0..size throws IndexOutOfBoundsException.
                final ArrayList<Object> tmp = new ArrayList<Object>();
                tmp.add(o);
                // raw cast needed to insert into the wildcard-typed list
                //noinspection unchecked
                ((ArrayList) mDataList).addAll(i, tmp);
            }
        }

        @SuppressWarnings("unchecked")
        public void addAllToTail(final ArrayList items) {
            if (null != mDataList) {
                // For a bottom-stacked list the page is reversed in place and put at index 0, so
                // the whole list stays the reverse of fetched order; e.g. old [c,b,a] plus page
                // [d,e] gives [e,d,c,b,a].
                if (mListView.isStackFromBottom()) {
                    Collections.reverse(items);
                    mDataList.addAll(0, items);
                } else {
                    mDataList.addAll(items);
                }
            }
        }
    }

    protected void triggerGetData() {
        // Does nothing while a load is pending, so repeated pull-downs don't queue duplicate
        // first-page loads.
        if (!isLoading) {
            sendMessage(MSG_GET_DATA);
            isLoading = true;
        }
    }

    @Override
    protected void doHandleMessageInBackground(Message msg) {
        switch (msg.what) {
            case MSG_GET_DATA: {
                showToolbarProgress(true);

                final ArrayList<?> dataList = doGetDataInBg(msg.getData());
                // Cleared as soon as the fetch returns, before the UI update runs, so a new
                // request may be queued meanwhile.
                isLoading = false;

                Activity activity = getActivity();
                // If the fragment has been detached, the result is dropped and no view is touched.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result keeps the previous rows; a non-null one replaces them
                            // all, so a refresh restarts from the first page.
                            if (dataList != null) {
                                mAdapter.setData(dataList);
                                notifyDataSetChanged();
                            }
                            if (supportLoadMore()) {
                                hideLoadMoreView();
                            }

                            displayContent();
                            if (mPullDownLayout != null) {
                                mPullDownLayout.setRefreshing(false);
                            }

                            showToolbarProgress(false);
                        }
                    });
                }

                break;
            }
            case MSG_GET_MORE_DATA: {
                showToolbarProgress(true);
                final ArrayList<?> moreList = doGetDataInBg(msg.getData());
                isLoading = false;

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty or null page leaves the rows unchanged, but the progress
                            // row is still hidden and the spinners stopped.
                            if (moreList != null && !moreList.isEmpty()) {
                                // Inserting rows above the visible ones in a bottom-stacked list
                                // would move the view. Layout is blocked while the page goes in at
                                // index 0, then the selection moves down by the added count plus
                                // headers, with the progress row's height as top offset; e.g.
                                // first visible 0, 20 new rows and 1 header give selection 21.
                                if (mListView.isStackFromBottom()
                                        && mListView instanceof LayoutBlockable) {
                                    int firstItem = mListView.getFirstVisiblePosition();
                                    int h = mProgressView.getMeasuredHeight();
                                    int more = moreList.size();

                                    ((LayoutBlockable) mListView).setBlockLayoutChildren(true);
                                    mAdapter.addAllToTail(moreList);
                                    notifyDataSetChanged();
                                    ((LayoutBlockable) mListView).setBlockLayoutChildren(false);

                                    mListView.setSelectionFromTop(firstItem
                                            + more + mListView.getHeaderViewsCount(), h);
                                } else {
                                    mAdapter.addAllToTail(moreList);
                                    notifyDataSetChanged();
                                }
                            }

                            hideLoadMoreView();
                            displayContent();
                            if (mPullDownLayout != null) {
                                mPullDownLayout.setRefreshing(false);
                            }
                            showToolbarProgress(false);
                        }
                    });
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Get data to be set/added to the Adapter in background thread
     *
     * @param params for this triggering. eg. offset
     * @return data to be displayed
     */
    protected abstract ArrayList<?> doGetDataInBg(final Bundle params);

    protected abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Subclasses with more than one row layout override this together with getViewTypeCount; each
     * type must lie in 0..count-1, as BaseAdapter requires.
     */
    protected int getItemViewType(final int position) {
        return 0;
    }

    protected int getViewTypeCount() {
        return 1;
    }

    /**
     * By default auto get data when created
     *
     * @return if auto get data when created
     */
    protected boolean shouldAutoGetDataWhenCreated() {
        return true;
    }

    /**
     * Get the first page data
     */
    @Override
    public void onRefresh() {
        triggerGetData();
    }

    /**
     * Do not support load more by default
     *
     * @return if support load more
     */
    protected boolean supportLoadMore() {
        // Only when overridden to return true are the progress row and scroll listener installed
        // in setupContentReference.
        return false;
    }

    /**
     * Get more data when reaching the last item.
     */
    private void getMoreData(int offset) {
        // An offset of 0 means no data rows yet, so an empty list never asks for a next page.
        if (!isLoading && offset > 0) {
            Message msg = Message.obtain();
            msg.what = MSG_GET_MORE_DATA;

            Bundle params = new Bundle();
            // This Bundle is what doGetDataInBg receives as params for a next-page load.
            params.putInt("offset", offset);
            msg.setData(params);
            showLoadingFooterView();
            sendMessage(msg);

            isLoading = true;
        }
    }

    protected boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    protected Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    protected void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the list before setData so the in-place reverse for a bottom-stacked list doesn't
     * reorder the caller's list; data must not be null. The notify waits for onResume when the
     * fragment is not resumed.
     */
    protected void notifyDataSetChanged(final ArrayList<?> data) {
        if (mAdapter != null) {
            mAdapter.setData(new ArrayList(data));

            if (isResumed()) {
                // Notify right away
                notifyDataSetChanged();
                shouldNotifyChangedInFg = false;
            } else {
                // Wait until the fragment is resumed
                shouldNotifyChangedInFg = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the notify deferred by notifyDataSetChanged(data) while the fragment was not in the
        // foreground.
        if (mAdapter != null && shouldNotifyChangedInFg) {
            notifyDataSetChanged();
            shouldNotifyChangedInFg = false;
        }
    }

    protected List<?> getDataList() {
        return mAdapter.getDataList();
    }
}
