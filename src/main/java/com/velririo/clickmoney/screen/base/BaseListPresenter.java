/*
 * Loads a paged list into a load-more view: fetchData(offset) subscribes to
 * getListResponse(offset) on the IO scheduler and handles the result on the Android main thread.
 * An offset of zero replaces the list and decides whether more pages exist, while a larger offset
 * appends to what the view already holds. The isLoading flag is shared by the callbacks and makes
 * a call that arrives during a request do nothing. Failures go either to a toast or to the
 * ErrorHandler.
 */
package com.velririo.clickmoney.screen.base;

import com.velririo.clickmoney.rest.model.response.WithList;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public abstract class BaseListPresenter<E, T extends WithList<E>> implements IBaseListPresenter<T> {

    private IBaseLoadMoreListView<E> mView;
    private ErrorHandler mErrorHandler;

    /**
     * Set when the request is subscribed and cleared in onError or onNext; while true, fetchData
     * ignores new calls.
     */
    private boolean isLoading = false;

    /**
     * Reported through hasMoreItems(); only onNext changes it.
     */
    private boolean hasMoreItems = false;

    public BaseListPresenter(IBaseLoadMoreListView<E> mView) {
        this.mView = mView;
        // Without an explicit handler, server errors are toasted on the same view.
        this.mErrorHandler = new SimpleErrorHandler(mView);
    }

    public BaseListPresenter(IBaseLoadMoreListView<E> mView, ErrorHandler mErrorHandler) {
        this.mView = mView;
        this.mErrorHandler = mErrorHandler;
    }

    protected IBaseLoadMoreListView<E> getView() {
        return mView;
    }

    protected ErrorHandler getErrorHandler() {
        return mErrorHandler;
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void fetchData(final int offset) {
        // A call made while a request is in flight is dropped, not queued.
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
                                    List<E> items = response.getItems();

                                    if (items != null && !items.isEmpty()) {
                                        // Later page: items go after the current ones, and the
                                        // inserted range starts at the old count, e.g. 20 shown
                                        // plus 5 new notifies positions 20 to 24.
                                        if (offset > 0) {
                                            int curSize = mView.getItemCount();
                                            mView.addAll(items);
                                            hasMoreItems = true;
                                            mView.notifyItemRangeInserted(curSize, items.size());
                                        } else {
                                            mView.setData(items);

                                            // Ten or more items on the first page turn load-more
                                            // on: 10 items gives true and 9 gives false, and a
                                            // view without load-more support always gets false.
                                            if (mView.supportLoadMore() && items.size() >= 10) {
                                                hasMoreItems = true;
                                                mView.setHasMoreDataToLoad(true);
                                            } else {
                                                hasMoreItems = false;
                                                mView.setHasMoreDataToLoad(false);
                                            }

                                            mView.notifyDataSetChanged();

                                            onFirstDataLoaded();
                                        }
                                    } else {
                                        // An empty first page clears stale rows; an empty later
                                        // page keeps them and only stops further loading.
                                        if (offset == 0) {
                                            mView.clearData();
                                            mView.notifyDataSetChanged();
                                        }

                                        hasMoreItems = false;
                                        mView.setHasMoreDataToLoad(false);
                                    }
                                } else {
                                    // A response that reports failure goes to the handler and
                                    // leaves the list and flags unchanged.
                                    mErrorHandler.handleError(response.getError());
                                }
                            } else {
                                mView.showUnknownErrorToast();
                            }

                            // Reached on every onNext path, so the content is shown whether data,
                            // a server error or a null response arrived.
                            mView.displayContent();
                        }
                    });

        }
    }

    @Override
    public void onFirstDataLoaded() {

    }
}
