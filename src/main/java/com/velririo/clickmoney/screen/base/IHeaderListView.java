package com.velririo.clickmoney.screen.base;

/**
 * A list screen with one header item above the rows (HeaderListPresenter). It extends the raw
 * IBaseLoadMoreListView, as AbsRecyclerViewFragment implements it.
 */
public interface IHeaderListView<H> extends IBaseLoadMoreListView {

    void onHeaderDataObtained(H header);

    void clearHeaderData();
}
