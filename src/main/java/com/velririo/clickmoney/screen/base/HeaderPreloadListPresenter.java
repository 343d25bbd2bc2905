/*
 * Loads a list whose full length is known from the first response. The first page is padded with
 * null placeholders up to the response's total count, and each later page overwrites its own slots
 * instead of appending. fetchData runs getListResponse on the IO scheduler and handles results on
 * the main thread; the first page also passes the header to the hook and the view. A fetch asked
 * for during a request is stored in offsetAttemptToFetch and started once the running one reaches
 * onNext, and only the latest such offset is kept.
 */
package com.velririo.clickmoney.screen.base;

import com.velririo.clickmoney.rest.model.response.WithHeaderList;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public abstract class HeaderPreloadListPresenter<H, E, T extends WithHeaderList<H, E>> implements IBaseListPresenter<T>{

    private IHeaderPreloadListView<H> mView;
    private ErrorHandler mErrorHandler;

    private boolean isLoading = false;

    /**
     * Offset of a fetch asked for during a request, or -1 for none; a newer request overwrites an
     * older one.
     */
    private int offsetAttemptToFetch = -1;

    public HeaderPreloadListPresenter(IHeaderPreloadListView<H> mView, ErrorHandler errorHandler){
        this.mView = mView;
        this.mErrorHandler = errorHandler;
    }

    protected ErrorHandler getErrorHandler() {
        return mErrorHandler;
    }

    protected IHeaderPreloadListView<H> getView(){
        return mView;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Always false; later pages fill placeholder slots instead of growing the list.
     */
    @Override
    public boolean hasMoreItems() {
        return false;
    }

    /**
     * Appends nulls to the given list itself until it reaches expectedDataSize, e.g. 10 items with
     * a total of 25 adds 15 nulls; a list already that long comes back unchanged.
     */
    private List<E> fulfillWithDummyData(List<E> dataList, int expectedDataSize) {
        while (dataList.size() < expectedDataSize) {
            dataList.add(null);
        }
        return dataList;
    }

    /**
     * Replaces positions offset to offset+size-1 of the view's own list, e.g. offset 10 with 10
     * items fills 10 to 19; those slots must already exist, as the first page's padding provides,
     * or List.set throws.
     */
    private void updateItems(List<E> newDataList, int offset){
        List dataList = mView.getData();

        for (int i = 0; i < newDataList.size(); i++){
            dataList.set(i + offset, newDataList.get(i));
        }

    }

    @Override
    public void fetchData(final int offset) {
        if (!isLoading) {
            getListResponse(offset)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            isLoading = true;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<T>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            isLoading = false;

                            mView.displayContent();
                            mView.showToast(e.getMessage());
                        }

                        @Override
                        public void onNext(T response) {
                            isLoading = false;

                            if (response != null) {
                                if (response.success()) {
                                    if (offset == 0) {
                                        onHeaderDataObtained(response.getHeaderData());
                                        mView.onHeaderDataObtained(response.getHeaderData());
                                    }

                                    List<E> items = response.getItems();

                                    if (items != null && !items.isEmpty()) {
                                        // Later pages change existing rows, so the view is told of
                                        // a changed range rather than an insertion.
                                        if (offset > 0) {
                                            updateItems(items, offset);
                                            mView.notifyItemRangeChanged(offset, items.size());
                                        } else {

                                            mView.setData(fulfillWithDummyData(items, response.getTotalCounts()));

                                            mView.notifyDataSetChanged();

                                            onFirstDataLoaded();
                                        }
                                    } else {
                                        if (offset == 0) {
                                            mView.clearData();
                                            mView.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    mErrorHandler.handleError(response.getError());
                                }
                            } else {
                                mView.showUnknownErrorToast();
                            }

                            mView.displayContent();

                            // A fetch deferred while this one ran is started now; the slot is
                            // cleared first so the new call can store another request.
                            if (offsetAttemptToFetch != -1){
                                int pendingOffset = offsetAttemptToFetch;
                                offsetAttemptToFetch = -1;
                                fetchData(pendingOffset);
                            }
                        }
                    });

        } else {
            // Busy: remember this offset instead of dropping it.
            offsetAttemptToFetch = offset;
        }
    }

    @Override
    public void onFirstDataLoaded() {

    }

    protected void onHeaderDataObtained(H header) {

    }
}
