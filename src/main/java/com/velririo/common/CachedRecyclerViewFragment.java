/*
 * Shows a list fed from a local cache and from a paged remote source, using RxJava.
 * queryLocalContent reads the cache on an io thread and delivers each list on the main thread,
 * first to onCachedItemObtained and then to the adapter, and calls displayContent when the stream
 * completes. fetchData requests one page, guarded by the inherited isLoading flag, and updates the
 * load-more state. Non-empty pages go to cacheItemList, not to the adapter, so new rows appear
 * through the subclass's cache and a later cache query. Adapter callbacks are routed to
 * overridable hooks.
 */
package com.velririo.common;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.common.adapter.CachedRcvAdapter;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public abstract class CachedRecyclerViewFragment<E, T extends ListResponse<E>> extends AbstractRecyclerViewFragment {

    /**
     * Anonymous adapter that forwards item types, item creation, clicks, inserts and per-item
     * primary keys to this fragment's hooks.
     */
    private CachedRcvAdapter<E> mAdapter = new CachedRcvAdapter<E>() {
        @Override
        public int getItemType(E data) {
            return getListItemType(data);
        }

        @Override
        public AdapterItem createItem(int viewType) {
            return createListItem(viewType);
        }

        @Override
        public void onListItemClicked(int position, E data) {
            onItemClicked(position, data);
        }

        @Override
        public boolean onListItemLongClicked(int position, E data) {
            return onItemLongClicked(position, data);
        }

        @Override
        protected String getPrimaryKeyColumn(E data) {
            return getPrimaryKey(data);
        }

        @Override
        protected void onDataInserted(int position, E data) {
            onItemInserted(position, data);
        }
    };

    /**
     * Kept so that onDestroyView can unsubscribe, which stops cache results from reaching a view
     * that no longer exists.
     */
    private Subscription mLocalSubscription;

    @Override
    public void onDestroyView() {
        if (mLocalSubscription != null) {
            mLocalSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    protected void queryLocalContent() {
        // The cache is queried on an io thread, and results are handled on the main thread, where
        // the adapter may be updated.
        mLocalSubscription = getCachedListResponse().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<E>>() {
                    @Override
                    public void onCompleted() {
                        displayContent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtils.showToast("query local content error: " + e.getMessage(), getActivity());
                        new Exception(e).printStackTrace();
                    }

                    @Override
                    public void onNext(List<E> items) {
                        // The hook runs before the adapter update, so a subclass sees each cached
                        // list before it is displayed.
                        onCachedItemObtained(items);
                        mAdapter.updateDataList(items);
                    }
                });
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    protected int getListItemType(E item) {
        return 0;
    }

    protected void onItemClicked(int position, E data) {
    }

    protected boolean onItemLongClicked(int position, E data) {
        return false;
    }

    protected void onItemInserted(int position, E data) {

    }

    protected abstract String getPrimaryKey(E item);

    protected void onCachedItemObtained(List<E> items) {

    }

    protected List<E> getData() {
        return mAdapter.getData();
    }

    protected void updateDataList(List<E> list) {
        mAdapter.updateDataList(list);
    }

    @Override
    protected void fetchData(int page) {
        // A call made while a page is still in flight returns without subscribing, so pages are
        // never requested twice at once.
        if (isLoading) {
            return;
        }
        // The subscribeOn(io) nearest the source runs the request on io, while the later
        // subscribeOn(mainThread) runs the doOnSubscribe action (loading flag and progress) on the
        // main thread.
        mFetchSubscription = getListResponse(page).subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        isLoading = true;
                        showToolbarProgress(true);
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListResponse<E>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors reset the loading flag and the refresh spinner, so the next
                        // fetchData call is not blocked.
                        showToolbarProgress(false);
                        isLoading = false;
                        if (mPullDownLayout != null) {
                            mPullDownLayout.setRefreshing(false);
                        }
                        CommonUtils.showToast("list response error " + e.getMessage(), getActivity());
                        e.printStackTrace();
                        new Exception().printStackTrace();
                    }

                    @Override
                    public void onNext(ListResponse<E> listResponse) {
                        showToolbarProgress(false);
                        List<E> items = listResponse.getItems();
                        // A null or empty page ends pagination; for example, page 4 returning zero
                        // items turns off the paginator.
                        if (items == null || items.isEmpty()) {
                            hasMoreItems = false;
                            if (paginate != null) {
                                paginate.setHasMoreDataToLoad(false);
                            }
                        } else {
                            // A non-empty page marks more data only when load-more is supported;
                            // otherwise hasMoreItems keeps its value.
                            if (supportLoadMore()) {
                                hasMoreItems = true;
                                if (paginate != null) {
                                    paginate.setHasMoreDataToLoad(true);
                                }
                            }
                            // Fetched items go to the cache only; the adapter is not updated here.
                            cacheItemList(items);
                        }
                        // The loading flag is cleared in onNext because onCompleted does nothing.
                        isLoading = false;
                        if (mPullDownLayout != null) {
                            mPullDownLayout.setRefreshing(false);
                        }
                    }
                });
    }

    protected E getItem(int index) {
        return mAdapter.getItemData(index);
    }

    protected int getItemCount() {
        return mAdapter.getItemCount();
    }

    protected List<E> getItemList() {
        return mAdapter.getDataList();
    }

    protected void notifyItemRemoved(int index) {
        // Removes the item straight from the adapter's list, then refreshes the whole adapter.
        getData().remove(index);
        mAdapter.handleDataSetChanged();
    }

    /**
     * Emits cached lists; each emission replaces the adapter's data.
     */
    protected abstract Observable<List<E>> getCachedListResponse();

    /**
     * Emits the response for one page number passed to fetchData.
     */
    protected abstract Observable<T> getListResponse(int page);

    /**
     * Receives each non-empty fetched page to store.
     */
    protected abstract void cacheItemList(List<E> items);
}
