/*
 * Runs the same paged loading flow for responses that also carry a header list. fetchData(offset)
 * runs getListResponse on the IO scheduler and handles the result on the main thread. The first
 * page passes the header items to the view and replaces the main list, and later pages append. The
 * isLoading flag drops calls made during a request, and the first page's size decides whether
 * load-more stays on.
 */
package com.velririo.clickmoney.screen.base;

import com.velririo.clickmoney.rest.model.response.WithDualList;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public abstract class DualListPresenter<E, T extends WithDualList<E>> implements IBaseListPresenter<T> {

    private IDualListView<E> mView;
    private ErrorHandler mErrorHandler;

    /**
     * Raised on subscribe and lowered in either onError or onNext.
     */
    private boolean isLoading = false;

    private boolean hasMoreItems = false;

    public DualListPresenter(IDualListView<E> view, ErrorHandler errorHandler) {
        mView = view;
        mErrorHandler = errorHandler;
    }

    /**
     * Returns the IDualListView typed as its load-more parent, so callers see only the list
     * methods.
     */
    protected IBaseLoadMoreListView<E> getView() {
        return mView;
    }

    protected ErrorHandler getErrorHandler() {
        return mErrorHandler;
    }

    @Override
    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void fetchData(final int offset) {
        // Overlapping calls are ignored rather than queued.
        if(!isLoading){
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
                                    // Headers are passed only with the first page, and before the
                                    // items are checked, so an empty first page still delivers
                                    // them.
                                    if (offset == 0) {
                                        mView.onHeaderListObtained(response.getHeaderItems());
                                    }

                                    List<E> items = response.getItems();

                                    if (items != null && !items.isEmpty()) {
                                        // Appending: the insertion range starts at the count
                                        // before addAll, e.g. 30 rows plus 10 new notifies 30 to
                                        // 39.
                                        if (offset > 0) {
                                            int curSize = mView.getItemCount();
                                            mView.addAll(items);
                                            hasMoreItems = true;
                                            mView.notifyItemRangeInserted(curSize, items.size());
                                        } else {
                                            mView.setData(items);

                                            // Load-more stays on only when the view supports it
                                            // and the first page has 10 or more items.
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
                                        // An empty first page empties the view; any empty page
                                        // turns load-more off.
                                        if (offset == 0) {
                                            mView.clearData();
                                            mView.notifyDataSetChanged();
                                        }

                                        hasMoreItems = false;
                                        mView.setHasMoreDataToLoad(false);
                                    }
                                } else {
                                    // A failed response goes to the handler, and the header, list
                                    // and flags stay as they were.
                                    mErrorHandler.handleError(response.getError());
                                }
                            } else {
                                mView.showUnknownErrorToast();
                            }

                            // Runs after every onNext outcome, so the view leaves its loading
                            // state.
                            mView.displayContent();
                        }
                    });

        }
    }

    @Override
    public void onFirstDataLoaded() {

    }
}
