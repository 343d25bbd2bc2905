/*
 * Loads a paged list for responses that pair one header object with a list of items.
 * fetchData(offset) runs getListResponse on the IO scheduler and handles the result on the main
 * thread. On the first page the header goes first to the subclass hook onHeaderDataObtained and
 * then to the view, and the items replace the list; later pages append. The isLoading flag drops
 * calls made during a request.
 */
package com.velririo.clickmoney.screen.base;

import com.velririo.clickmoney.rest.model.response.WithHeaderList;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public abstract class HeaderListPresenter<H, E, T extends WithHeaderList<H, E>> implements IBaseListPresenter<T> {

    private IHeaderListView<H> mView;
    private ErrorHandler mErrorHandler;

    /**
     * True from subscription until onError or onNext; fetchData does nothing while it is set.
     */
    private boolean isLoading = false;

    private boolean hasMoreItems = false;

    public HeaderListPresenter(IHeaderListView<H> mView, ErrorHandler errorHandler){
        this.mView = mView;
        this.mErrorHandler = errorHandler;
    }

    protected ErrorHandler getErrorHandler() {
        return mErrorHandler;
    }

    protected IHeaderListView<H> getView(){
        return mView;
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
        // A second call during a request is ignored, not deferred.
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
                                    // The header is delivered only for offset zero, before the
                                    // items are checked, so an empty first page still updates it;
                                    // the subclass hook runs before the view sees it.
                                    if (offset == 0) {
                                        onHeaderDataObtained(response.getHeaderData());
                                        mView.onHeaderDataObtained(response.getHeaderData());
                                    }

                                    List<E> items = response.getItems();

                                    if (items != null && !items.isEmpty()) {
                                        // Later page: rows are appended and the inserted range
                                        // starts at the old count, e.g. 10 shown plus 10 new
                                        // notifies 10 to 19.
                                        if (offset > 0) {
                                            int curSize = mView.getItemCount();
                                            mView.addAll(items);
                                            hasMoreItems = true;
                                            mView.notifyItemRangeInserted(curSize, items.size());
                                        } else {
                                            mView.setData(items);

                                            // The first page's size decides load-more: 12 items
                                            // with a supporting view turns it on, and 7 items
                                            // turns it off.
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
                                        // Only an empty first page clears the rows; any empty page
                                        // stops load-more.
                                        if (offset == 0) {
                                            mView.clearData();
                                            mView.notifyDataSetChanged();
                                        }

                                        hasMoreItems = false;
                                        mView.setHasMoreDataToLoad(false);
                                    }
                                } else {
                                    // Server-reported failures go to the ErrorHandler, with no
                                    // change to the header, list or flags.
                                    mErrorHandler.handleError(response.getError());
                                }
                            } else {
                                mView.showUnknownErrorToast();
                            }

                            // Runs for every onNext outcome, so loading ends in the view.
                            mView.displayContent();
                        }
                    });

        }
    }

    @Override
    public void onFirstDataLoaded() {

    }

    /**
     * Empty by default; subclasses get the header of each successful first page before the view
     * does.
     */
    protected void onHeaderDataObtained(H header) {

    }
}
