package com.velririo.clickmoney.screen.base;

import rx.Observable;

/**
 * A presenter that pages a list response T into its view.
 */
public interface IBaseListPresenter<T> {

    /**
     * The request for the page starting at offset (0 is the first page).
     */
    Observable<T> getListResponse(int offset);

    void fetchData(int offset);

    boolean isLoading();

    boolean hasMoreItems();

    void onFirstDataLoaded();
}
